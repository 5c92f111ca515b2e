/*
 * Product entry that Gson reads from product_id, product_name, price_usa, price_vnd, price_gg and
 * id, with package-private fields reached through getters and setters.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

public class RechargeGoogleItemInfo {
    /**
     * With no initializers, a key missing from the JSON leaves the strings null and the numbers 0.
     */
    @SerializedName("product_id")
    String productId;
    @SerializedName("product_name")
    String productName;
    /**
     * Both prices are floats, so integer or decimal JSON numbers are accepted, but price_gg and id
     * are ints and reject a decimal value.
     */
    @SerializedName("price_usa")
    float priceUsa;
    @SerializedName("price_vnd")
    float priceVnd;
    @SerializedName("price_gg")
    int priceGg;
    @SerializedName("id")
    int id;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPriceUsa() {
        return priceUsa;
    }

    public void setPriceUsa(float priceUsa) {
        this.priceUsa = priceUsa;
    }

    public float getPriceVnd() {
        return priceVnd;
    }

    public void setPriceVnd(float priceVnd) {
        this.priceVnd = priceVnd;
    }

    public int getPriceGg() {
        return priceGg;
    }

    public void setPriceGg(int priceGg) {
        this.priceGg = priceGg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
