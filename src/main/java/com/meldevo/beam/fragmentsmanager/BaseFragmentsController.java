/*
 * Manages an activity's fragments by tag through the support FragmentManager, which
 * initBaseFragmentController stores weakly along with a one-thread task pool. Until that call, or
 * once the manager is collected, most methods return early or give null, false or zero. Subclasses
 * supply instantiateFragment and addFragmentToView. addFragmentToViewFromTag uses them to create
 * and place a missing fragment; otherwise it shows the existing one and hands it the bundle. Add,
 * remove, clear and detach each commit allowing state loss and then run pending transactions, so
 * the change is applied when the method returns, and the back stack names and fragment list are
 * then logged. removeFragmentByTag wraps its arguments in a HideFragmentTask and hands it to the
 * pool, which pauseThreadPool and resumeThreadPool control.
 */
package com.meldevo.beam.fragmentsmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meldevo.beam.fragmentsmanager.threadpool.FragmentsThreadFactory;
import com.meldevo.beam.fragmentsmanager.threadpool.FragmentsThreadPool;
import com.meldevo.beam.fragmentsmanager.threadpool.task.FragmentsParentTask;
import com.meldevo.beam.fragmentsmanager.threadpool.task.HideFragmentTask;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BaseFragmentsController {

    private static final String TAG = "BaseFragmentsController";

    /**
     * Static and non-final; together with the next flag it only gates the output of
     * logBackStackList and logFragmentList.
     */
    private static boolean LOG_BACKSTACK_NUMBER = true;
    private static boolean LOG_FRAGMENTS_NUMBER = true;

    /**
     * Weak, so the controller does not keep the fragment manager alive; every use re-reads get(),
     * since the referent can be cleared between calls.
     */
    protected WeakReference<FragmentManager> fragManager;
    protected FragmentsThreadPool threadPool;

    public BaseFragmentsController() {
        super();
    }

    /**
     * Creates the thread pool (one core thread) that runs the fragment tasks.
     */
    private void createFragmentsThreadPool() {
        // The thread factory receives the same core count; the queue capacity of 100 bounds how
        // many tasks can wait at once.
        int corePoolNumber = 1;
        int maxPoolSize = 100;
        int blockingQueueSize = 100;
        FragmentsThreadFactory threadFactory = new FragmentsThreadFactory(corePoolNumber);
        BlockingQueue<Runnable> runnableQueue = new ArrayBlockingQueue<Runnable>(blockingQueueSize);
        //FragmentsThreadPool: The difference between corePoolSize and MaximumPoolSize
        // of the ThreadPoolExecutor is that the core pool size is the base number of threads to be
        // maintained right from the beginning of ThreadPoolExecutor creation while the maximum
        // pool size is the maximum number of threads allowed in the ThreadPoolExecutor.
        threadPool = new FragmentsThreadPool(corePoolNumber, maxPoolSize,
                Long.MAX_VALUE, TimeUnit.NANOSECONDS, runnableQueue, threadFactory);
    }

    protected abstract Fragment instantiateFragment(String fragmentName, Bundle bundle);

    /**
     * Asks the subclass for a fragment. When one comes back, it first synchronously removes any
     * fragment already registered under the tag, popping back stack entries up to and including
     * the one with that name, so the new instance does not sit beside an old one. A null from the
     * subclass, or any exception including one thrown by instantiateFragment, is logged and yields
     * null.
     */
    private Fragment createNewFragment(String tag, Bundle bundle) {
        Log.add(TAG, ": createNewFragment: tag= ", tag);

        try {
            Fragment frag = instantiateFragment(tag, bundle);

            if (frag != null) {
                //remove any fragment already registered under the same tag
                Log.add(TAG, ": createNewFragment: remove fragment to remove doublon");
                removeFragmentByTagThreadExecutor(tag, true);

                Log.add(TAG,": createNewFragment: DONE");
           } else {
                Log.add(TAG, ": createNewFragment: frag null");
            }

            return frag;
        } catch (Exception e) {
            Log.add(TAG, ": addFragmentToViewFromTag: ERROR ");
            Log.printStackTrace(e);
        }
        return null;
    }

    /**
     * Looks up a view pager page fragment by its "android:switcher" tag; may return null.
     */
    public static Fragment getFragmentFromViewPager(FragmentManager fragManager, int viewPagerId, int index) {

        if (fragManager == null) return null;

        Log.add(TAG, ": getFragmentFromViewPager: viewPagerId= ", viewPagerId, " index=", index);

        // The tag is built from the pager id and page index, e.g. id 7 and index 2 give
        // "android:switcher:7:2"; a missing page, a null manager or an exception all return null.
        Fragment frag = null;
        try {
            // findFragmentByTag: Looks for the Fragment associated with the given tag in added.
            frag = fragManager.findFragmentByTag("android:switcher:" + viewPagerId + ":" + index);

        } catch (Exception e) {
            Log.add(TAG, ": getFragmentFromViewPager: ERROR ");
            Log.printStackTrace(e);
        }

        Log.add(TAG, ": getFragmentFromTag: frag= ", frag);

        return frag;
    }

    /**
     * Shows the fragment with this tag. When the manager has none, it creates one through
     * createNewFragment; otherwise it passes the bundle to an existing OblafenFragment via
     * onNewIntent. A fragment that is not yet added is placed by addFragmentToView. With
     * addToBackStack set, an entry named after the tag is recorded only if no entry of that name
     * exists yet. Errors are logged and swallowed, so callers get no signal of failure.
     */
    @SuppressLint("TimberExceptionLogging")
    public void addFragmentToViewFromTag(String fragmentTag, Bundle bundle, boolean addToBackStack) {
        if (fragManager == null || fragManager.get() == null) return;

        Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: tag= ", fragmentTag);

        try {
            //Look for the fragment in the fragmentManager
            Fragment frag = fragManager.get().findFragmentByTag(fragmentTag);

            if (frag == null) {
                frag = createNewFragment(fragmentTag, bundle);
            } else {
                //the fragment already exists, so pass the bundle data to it instead
                if (frag instanceof OblafenFragment) {
                    ((OblafenFragment)frag).onNewIntent(bundle);
                }
            }

            if (frag != null) {
                FragmentTransaction ft = fragManager.get().beginTransaction();

                if (frag.isAdded()) {
                    Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: showing fragment: tag= ", fragmentTag);
                    ft.show(frag);
                } else {
                    Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: adding fragment: tag= ", fragmentTag);
                    addFragmentToView(ft, frag, fragmentTag);
                }

                if (addToBackStack) {

                    //only add the tag to the back stack if it is not there yet
                    boolean found = false;
                    // Linear scan that stops at the first entry whose name equals the tag; e.g.
                    // with entries named A and B and tag B, found becomes true at i = 1 and no
                    // second B entry is added. An unnamed entry returns null from getName, which
                    // equals counts as no match.
                    for (int i = 0; i < fragManager.get().getBackStackEntryCount() && !found; i++) {
                        FragmentManager.BackStackEntry entry = fragManager.get().getBackStackEntryAt(i);
                        found = fragmentTag.equals(entry.getName());
                    }
                    if (!found) {
                        Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: added to backstack, tag.name=", fragmentTag);
                        ft.addToBackStack(fragmentTag);
                    } else {
                        Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: already in backstack, tag.name=", fragmentTag);
                    }
                }

                // Committing with state loss allowed lets this run even after the activity saved
                // its state; executePendingTransactions then applies the transaction now instead
                // of on a later main-loop pass, so the logs below see the result.
                ft.commitAllowingStateLoss();
                fragManager.get().executePendingTransactions();

                Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: tag= ", fragmentTag,": COMMIT");

                logBackStackList();
                logFragmentList();
            } else {
                Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: frag null");
            }
        } catch (Exception e) {
            Log.add(TAG, ": addFragmentToViewFromTagThreadExecutor: ERROR ");
            Log.printStackTrace(e);
        }
    }

    /*======================================Helper methods===================================*/
    protected abstract void addFragmentToView(FragmentTransaction fragmentTransaction, Fragment fragment, String tag);

    /**
     * Must run before the other methods: it creates the pool that runTask needs and sets
     * fragManager, without which they return early. Calling it again replaces both fields with new
     * instances.
     */
    public void initBaseFragmentController(AppCompatActivity activity) {
        createFragmentsThreadPool();
        fragManager = new WeakReference<>(activity.getSupportFragmentManager());
    }

    /*=======================================Remove/hide Fragment===================================*/

    @SuppressLint("TimberExceptionLogging")
    public void removeFragmentByTag(String fragmentTag,
                                    boolean removeFromBackStack) {
        // Only queues the removal; runTask drops the task when no pool exists, and nothing here
        // waits for it to finish.
        HideFragmentTask fragmentTask = new HideFragmentTask(this,
                                                             fragmentTag,
                                                             removeFromBackStack);
        runTask(fragmentTask);
    }

    /**
     * Synchronous counterpart of removeFragmentByTag; when no fragment carries the tag it does
     * nothing, not even a back stack pop.
     */
    @SuppressLint("TimberExceptionLogging")
    public void removeFragmentByTagThreadExecutor(String fragmentTag, boolean removeFromBackStack) {
        if (fragManager == null || fragManager.get() == null) return;

        Log.add(TAG, ": removeFragmentByTag: tag= ", fragmentTag);

        try {
            //Look for the fragment in the fragmentManager
            Fragment frag = fragManager.get().findFragmentByTag(fragmentTag);

            if (frag != null) {

                FragmentTransaction ft = fragManager.get().beginTransaction();

                ft.remove(frag);
                // popBackStack is asynchronous, so the pop is queued ahead of the remove commit
                // and executePendingTransactions below runs both. Inclusive means every entry
                // above the named one goes too, e.g. with entries A, B, C and tag B, both B and C
                // are popped.
                if (removeFromBackStack) {
                   Log.add(TAG, ": removeFragmentByTag: tag= ", fragmentTag, " remove from back stack");
                   //pops the back stack entries up to and including the one named with this tag
                   fragManager.get().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }

                ft.commitAllowingStateLoss();
                fragManager.get().executePendingTransactions();

                Log.add(TAG, ": removeFragmentByTag: tag= ", fragmentTag, ": COMMIT");

                logBackStackList();
                logFragmentList();
            } else {
                Log.add(TAG, ": removeFragmentByTag: Not removing (fragment not added)");
            }

        } catch (Exception e) {
            Log.add(TAG, ": removeFragmentByTag: ERROR ");
            Log.printStackTrace(e);
        }
    }

    /**
     * Returns null without a manager; an index outside 0 to count-1 is left to FragmentManager to
     * handle.
     */
    public FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
        if (fragManager != null && fragManager.get() != null) {
            return fragManager.get().getBackStackEntryAt(index);
        }

        return null;
    }

    /**
     * Gives zero both for an empty back stack and for a missing manager, so callers cannot tell
     * the two apart.
     */
    public int getBackStackEntryCount() {
        int returnValue = 0;

        if (fragManager != null && fragManager.get() != null) {
            returnValue = fragManager.get().getBackStackEntryCount();
            Log.add(TAG, ": getBackStackEntryCount: returnValue=" + returnValue);
        }

        return returnValue;
    }

    /**
     * Entry names in back stack order, bottom first, with null for unnamed entries. Gives an empty
     * list without a manager and null only if reading the entries throws.
     */
    public ArrayList<String> getBackStackTagsList() {
        try {
            ArrayList<String> backStack = new ArrayList<String>();
            if (fragManager != null && fragManager.get() != null) {

                int stackSize = fragManager.get().getBackStackEntryCount();
                for (int i = 0; i < stackSize; i++) {
                    backStack.add(fragManager.get().getBackStackEntryAt(i).getName());
                }
            }

            return backStack;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    public Fragment getFragmentFromTag(String fragmentTag) {
        Fragment frag = null;
        if (fragManager != null && fragManager.get() != null) {
            Log.add(TAG, ": getFragmentFromTag: tag=", fragmentTag);
            try {
                frag = fragManager.get().findFragmentByTag(fragmentTag);
            } catch (Exception e) {
                Log.add(TAG, ": getFragmentFromTag: ERROR ");
                Log.printStackTrace(e);
            }

            Log.add(TAG, ": getFragmentFromTag: frag=", frag);
        }
        return frag;
    }

    public FragmentManager getFragmentManager() {
        return fragManager.get();
    }

    /**
     * False when the tag is unknown or the manager is gone, and also when the fragment exists but
     * is hidden, detached or not yet shown.
     */
    public boolean isFragmentVisible(String tag) {
        if (fragManager == null || fragManager.get() == null) return false;

        Fragment frag = fragManager.get().findFragmentByTag(tag);
        return frag != null && frag.isVisible();
    }

    /**
     * The top of the stack is the last index: with 3 entries it reads entry 2 and compares its
     * name with fragTag, and an empty stack gives false.
     */
    public boolean isFragTopOfBackStack(final String fragTag) {
        boolean res = false;
        if (fragManager == null || fragManager.get() == null) {
            Log.w(TAG, ": isFragTopOfBackStack: fragment manager is null or weak ref is gone");
            return false;
        }
        if (getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry topBackStackEntry = getBackStackEntryAt(getBackStackEntryCount() - 1);
            Log.add(TAG, ": isFragTopOfBackStack: entryName=" + topBackStackEntry.getName());
            if (topBackStackEntry != null && fragTag.equals(topBackStackEntry.getName())) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Removes every fragment the manager holds, using one transaction per fragment, each applied
     * at once; back stack entries are not popped here.
     */
    @SuppressLint("TimberExceptionLogging")
    public void clear() {
        if (fragManager == null || fragManager.get() == null) return;

        Log.add(TAG, ": clear");

        try {
            List<Fragment> fragmentsToRemove = fragManager.get().getFragments();
            for (Fragment fragment : fragmentsToRemove) {
                if (fragment != null) {
                    FragmentTransaction ft = fragManager.get().beginTransaction();

                    ft.remove(fragment);

                    ft.commitAllowingStateLoss();
                    fragManager.get().executePendingTransactions();

                    Log.add(TAG, ": clear: tag= ", fragment.getTag(), ": COMMIT");
                }
            }

            logBackStackList();
            logFragmentList();

        } catch (Exception e) {
            Log.add(TAG, ": clear: ERROR ");
            Log.printStackTrace(e);
        }
    }

    /**
     * Same per-fragment loop as clear, but it detaches, so the fragments stay registered with the
     * manager while their views are torn down.
     */
    @SuppressLint("TimberExceptionLogging")
    public void detachAllFragments() {
        if (fragManager == null || fragManager.get() == null) return;

        Log.add(TAG, ": detachAllFragments");

        try {

            List<Fragment> fragmentsToRemove = fragManager.get().getFragments();
            for (Fragment fragment : fragmentsToRemove) {
                if (fragment != null) {
                    FragmentTransaction ft = fragManager.get().beginTransaction();

                    ft.detach(fragment);

                    ft.commitAllowingStateLoss();
                    fragManager.get().executePendingTransactions();

                    Log.add(TAG, ": detachAllFragments: tag= ", fragment.getTag(), ": COMMIT");
                }
            }

            logBackStackList();
            logFragmentList();

        } catch (Exception e) {
            Log.add(TAG, ": detachAllFragments: ERROR ");
            Log.printStackTrace(e);
        }
    }

    /*=============================Threading===================================================*/
    public void runTask(FragmentsParentTask parentTask) {
        // A task given before initBaseFragmentController, when no pool exists, is dropped without
        // notice.
        if (threadPool != null) {
            threadPool.execute(parentTask);
        }
    }

    /**
     * Pause and resume are both no-ops until the pool exists.
     */
    public void pauseThreadPool() {
        Log.addLog(TAG, ": pauseThreadPool");
        if (threadPool != null) {
            threadPool.pause();
        }
    }

    public void resumeThreadPool() {
        Log.addLog(TAG, ": resumeThreadPool");
        if (threadPool != null) {
            threadPool.resume();
        }
    }

    /*===================================pop back stack===================================*/
    @SuppressLint("TimberExceptionLogging")
    public void popFragmentBackStack() {
        Log.add(TAG, ": popFragmentBackStack");

        try {
            if (fragManager == null || fragManager.get() == null) return;

            // This only queues the pop, so the stack is unchanged when the method returns;
            // popFragmentBackStackImmediately applies it before returning.
            fragManager.get().popBackStack();
        } catch (Exception e) {
            Log.add(TAG, ": popFragmentBackStack: ERROR ");
            Log.printStackTrace(e);
        }
    }

    public void popFragmentBackStackImmediately() {
        Log.add(TAG, ": popFragmentBackStackImmediately");

        try {
            if (fragManager == null || fragManager.get() == null) return;

            fragManager.get().popBackStackImmediate();
        } catch (Exception e) {
            Log.add(TAG, ": popFragmentBackStackImmediately: ERROR ");
            Log.printStackTrace(e);
        }
    }

    /*======================================Back Stack===================================*/
    public void clearBackStack() {
        Log.add(TAG, ": clearBackStack");

        try {
            if (fragManager == null || fragManager.get() == null) return;

            //pop every entry of the back stack one by one
            int count = getBackStackEntryCount();
            // The count is read once before the loop, and each immediate pop removes the top
            // entry, so e.g. 3 entries mean 3 pops and an empty stack means none.
            for (int i = 0; i < count; i++) {
                fragManager.get().popBackStackImmediate();
            }
        } catch (Exception e) {
            Log.add(TAG, ": clearBackStack: ERROR ");
            Log.printStackTrace(e);
        }
    }

    /**
     * Logs nothing without a manager, with the flag off, or when getBackStackTagsList failed and
     * returned null.
     */
    protected void logBackStackList() {
        if (fragManager != null && fragManager.get() != null
                && LOG_BACKSTACK_NUMBER) {
            ArrayList<String> backStackTagsList = getBackStackTagsList();
            if (backStackTagsList != null) {
                Log.add(TAG, ": LOG FRAGMENT MANAGER: Back Stack List = ", backStackTagsList);
                Log.add(TAG, ": LOG FRAGMENT MANAGER: Back Stack Size = ", backStackTagsList.size());
            }
        }
    }

    protected void logFragmentList() {
        if (fragManager != null && fragManager.get() != null
                && LOG_FRAGMENTS_NUMBER
                && fragManager.get().getFragments() != null) {
            Log.add(TAG, ": LOG FRAGMENT MANAGER: Frag List = ", fragManager.get().getFragments());

            //count only the non-null entries
            int listSize = 0;
            // The raw list can hold null slots, so the logged size counts only real fragments,
            // e.g. [A, null, B] logs 2.
            for (Fragment frag : fragManager.get().getFragments()) {
                if (frag != null) listSize++;
            }

            Log.add(TAG, ": LOG FRAGMENT MANAGER: Frag List Size = ", listSize);
        }
    }
}
