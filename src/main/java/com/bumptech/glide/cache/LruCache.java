package com.bumptech.glide.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y>
{

    private final LinkedHashMap<T, Y> map;

    private final int initialSize;

    private int maxSize;

    private int currentSize;

    public LruCache(int size)
    {
        // access order, so iteration starts at the least recently used entry
        map = new LinkedHashMap<>(100, 0.75F, true);
        currentSize = 0;
        initialSize = size;
        maxSize = size;
    }

    protected int sizeOf(Y y)
    {
        return 1;
    }

    protected void onItemEvicted(T t, Y y)
    {
    }

    public synchronized int size()
    {
        return currentSize;
    }

    public synchronized Y get(T t)
    {
        return (Y)map.get(t);
    }

    public synchronized Y put(T t, Y y)
    {
        // A value whose own size reaches maxSize is never stored. It is reported as evicted at
        // once and null is returned, so any entry already under that key stays as it was.
        if(sizeOf(y) >= maxSize)
        {
            onItemEvicted(t, y);
            return null;
        } else
        {
            Y y1 = (Y)map.put(t, y);
            if(y != null)
                currentSize = currentSize + sizeOf(y);
            // Replacing a key takes the old value's size back out, so currentSize counts only
            // stored entries.
            if(y1 != null)
                currentSize = currentSize - sizeOf(y1);
            evict();
            return y1;
        }
    }

    public synchronized Y remove(T t)
    {
        Y obj = map.remove(t);
        if(obj != null)
            currentSize = currentSize - sizeOf(obj);
        return obj;
    }

    /**
     * evictAll takes no lock itself; trimToSize holds the lock for the whole trim.
     */
    public void evictAll()
    {
        trimToSize(0);
    }

    protected synchronized void trimToSize(int i)
    {
        do
        {
            if(currentSize <= i)
                break;
            // With access order, the first entry is always the least recently used one.
            Map.Entry<T, Y> entry = map.entrySet().iterator().next();
            Y obj = entry.getValue();
            currentSize = currentSize - sizeOf(obj);
            T obj1 = entry.getKey();
            map.remove(obj1);
            onItemEvicted(obj1, obj);
        } while(true);
    }

    private void evict()
    {
        trimToSize(maxSize);
    }
}
