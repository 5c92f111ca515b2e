// Stands in for Realm's RealmModel: the mark of a class whose objects the store keeps.
package io.realm;

public interface RealmModel {
}
