/*
 * Keeps a node's children in an id-keyed map and mirrors them into a plain array that is rebuilt
 * after every add, remove or clear. Ids come from a counter starting at 1 and are never reused,
 * and adding a child overwrites its id. A reentrant lock guards changes and the update pass, which
 * lets addChild call containsChild and removeChild call removeChildById while already holding it.
 * load and dispose cascade to every child after this node's own handler runs.
 */
package com.calvelix.chess.gl.scene;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calvelix.chess.Action;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class NodeContainer extends SceneNode2 {
    protected final Lock lock = new ReentrantLock();

    @SuppressLint("UseSparseArrays")
    protected Map<Integer, SceneNode2> childrenById = new HashMap<Integer, SceneNode2>();

    protected int nextId = 1;

    protected SceneNode2[] children;

    public NodeContainer(GlScene scene, Action onLoaded, int id)
    {
        super(scene, onLoaded, id);
    }

    @Override
    public void load(Context c) {
        super.load(c);

        for (int id : childrenById.keySet()) {
            SceneNode2 child = childrenById.get(id);
            child.load(c);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        for (int id : childrenById.keySet()) {
            SceneNode2 child = childrenById.get(id);
            child.dispose();
        }
    }

    @Override
    public void update(float delta)
    {
        super.update(delta);

        lock.lock();

        try
        {
            // The array is replaced, never changed in place, so this reference stays a consistent
            // set of children even if a child's update adds or removes siblings on this thread.
            SceneNode2[] snapshot = children;

            if (snapshot != null)
            {
                for (int i = 0; i < snapshot.length; ++i)
                {
                    SceneNode2 child = snapshot[i];
                    child.update(delta);
                }
            }
        }
        finally
        {
           lock.unlock();
        }
    }

    protected int allocateId()
    {
        return nextId++;
    }

    protected void refreshChildren()
    {
        // Array order follows HashMap iteration, not insertion, so update and draw order among
        // siblings is not the order they were added.
        children = new SceneNode2[childrenById.size()];

        int index = 0;

        for (SceneNode2 value : childrenById.values())
        {
            children[index] = value;
            index++;
        }
    }

    public int addChild(SceneNode2 child)
    {
        // Zero signals that the child was already present; real ids start at 1.
        int id = 0;

        lock.lock();

        try
        {
            if (containsChild(child))
            {
                return id;
            }

            id = allocateId();

            child.setId(id);

            childrenById.put(id, child);

            refreshChildren();
        }
        finally
        {
            lock.unlock();
        }

        return id;
    }

    public boolean containsChild(SceneNode2 child)
    {
        boolean childFound = false;

        lock.lock();

        try
        {
            for (int id : childrenById.keySet())
            {
                if (childrenById.get(id) == child)
                {
                    childFound = true;
                    break;
                }
            }
        }
        finally
        {
            lock.unlock();
        }

        return childFound;
    }

    public void removeChildById(int id)
    {
        lock.lock();

        try
        {
            // An id that is not present is ignored by the map, but the array is still rebuilt.
            childrenById.remove(id);
            refreshChildren();
        }
        finally
        {
            lock.unlock();
        }
    }

    public void removeChild(SceneNode2 child)
    {
        lock.lock();

        try
        {
            int foundId = -1;

            for (int id : childrenById.keySet())
            {
                if (childrenById.get(id) == child)
                {
                    foundId = id;
                    break;
                }
            }

            // -1 can never be a real id because allocation starts at 1.
            if (foundId != -1)
            {
                removeChildById(foundId);
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void clearChildren()
    {
        lock.lock();

        try
        {
            // Children are dropped without being disposed.
            childrenById.clear();
            refreshChildren();
        }
        finally
        {
            lock.unlock();
        }
    }
}
