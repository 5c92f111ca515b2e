package com.bumptech.glide.cache.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools
{
    public static interface Poolable
    {

        public abstract StateVerifier getStateVerifier();
    }

    public static interface Resetter<T>
    {

        public abstract void reset(T obj);
    }

    public static interface Factory<T>
    {

        public abstract T create();
    }

    private static final class FactoryPool<T>
        implements Pools.Pool<T>
    {

        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        @Override
        public T acquire()
        {
            // An empty pool falls back to the factory, so acquire returns null only if the factory
            // does.
            T obj = pool.acquire();
            if(obj == null)
            {
                obj = factory.create();
                if(Log.isLoggable("FactoryPools", 2))
                    Log.v("FactoryPools", "Created new " + obj.getClass());
            }
            // Poolable objects are marked live on acquire and recycled on release, before the
            // reset. This lets their StateVerifier catch use after release.
            if(obj instanceof Poolable)
                ((Poolable)obj).getStateVerifier().setRecycled(false);
            return obj;
        }

        @Override
        public boolean release(T obj)
        {
            if(obj instanceof Poolable)
                ((Poolable)obj).getStateVerifier().setRecycled(true);
            resetter.reset(obj);
            // Returns false when the underlying pool is full. The object is then dropped, already
            // reset.
            return pool.release(obj);
        }

        FactoryPool(Pools.Pool<T> poolParam, Factory<T> factoryParam, Resetter<T> resetterParam)
        {
            pool = poolParam;
            factory = factoryParam;
            resetter = resetterParam;
        }
    }


    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {

        @Override
        public void reset(Object obj)
        {
        }

    };

    public FactoryPools()
    {
    }

    public static <T extends Poolable> Pools.Pool<T> threadSafePool(int i, Factory<T> factory)
    {
        return wrap(new Pools.SynchronizedPool<T>(i), factory);
    }

    public static <T extends Poolable> Pools.Pool<T> threadSafeBoundedPool(int i, Factory<T> factory)
    {
        return wrap(new Pools.SynchronizedPool<T>(i), factory);
    }

    public static <T> Pools.Pool<List<T>> defaultListPool()
    {
        return listPool(20);
    }

    /**
     * Lists are cleared on release so a reused list starts empty. The synchronized pool keeps at
     * most i idle lists.
     */
    public static <T> Pools.Pool<List<T>> listPool(int i)
    {
        return create(new Pools.SynchronizedPool<List<T>>(i), new Factory<List<T>>() {

            public List<T> newList()
            {
                return new ArrayList<>();
            }

            @Override
            public List<T> create()
            {
                return newList();
            }

        }, new Resetter<List<T>>() {

            @Override
            public void reset(List<T> list)
            {
                list.clear();
            }

        });
    }

    private static <T extends Poolable> Pools.Pool<T> wrap(Pools.Pool<T> poolParam, Factory<T> factory)
    {
        return create(poolParam, factory, FactoryPools.<T>noOpResetter());
    }

    private static <T> Pools.Pool<T> create(Pools.Pool<T> poolParam, Factory<T> factory, Resetter<T> resetter)
    {
        return new FactoryPool<>(poolParam, factory, resetter);
    }

    private static <T> Resetter<T> noOpResetter()
    {
        // The unchecked cast holds for any T because reset ignores its argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }
}
