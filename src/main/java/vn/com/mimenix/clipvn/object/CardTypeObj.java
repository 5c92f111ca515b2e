/*
 * Pairs a card type code with its display name; the constructor sets both.
 */
package vn.com.mimenix.clipvn.object;

public class CardTypeObj {

    public String CardType;
    public String CardName;

    public CardTypeObj(String _CardType, String _CardName){
        this.CardType = _CardType;
        this.CardName = _CardName;
    }
}
