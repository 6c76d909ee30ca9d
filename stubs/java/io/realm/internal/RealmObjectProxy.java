/*
 * Stand-in for Realm's proxy marker (Realm's library is not served): implemented by the generated
 * <Model>RealmProxy classes, with the cache entry their detached copies use.
 */
package io.realm.internal;

import io.realm.RealmObject;

public interface RealmObjectProxy {

    /**
     * A copy made of a managed object, and the smallest depth at which it was made.
     */
    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
