/*
 * Wraps one deferred property write on a LuaWidget as a pooled runnable. obtain reuses an instance
 * from the shared static pool, or builds one, and fills in target, key and value. run applies the
 * write through setTable_internal and then returns the instance to the pool; reset clears all
 * three references.
 */
package com.solvavo.api.ui;

import runtime.ObjectPool;

public class PooledPropertySetter extends ObjectPool.Poolable {
    
    private static final ObjectPool pool = new ObjectPool();
    LuaWidget target;
    Object key;
    Object value;

    private PooledPropertySetter(){

    }
    
    public static PooledPropertySetter obtain(LuaWidget target,Object key,Object value){
        PooledPropertySetter ps = (PooledPropertySetter) pool.acquire();
        if(ps == null){
            ps = new PooledPropertySetter();
        }
        ps.target = target;
        ps.key = key;
        ps.value = value;
        return ps;
    }

    @Override
    public void run() {
        // Released only after setTable_internal returns; if it throws, this instance is not
        // returned to the pool.
        target.setTable_internal(key, value);
        pool.release(this);
    }

    @Override
    public void reset() {
        key = null;
        value = null;
        target = null;
        
    }

}
