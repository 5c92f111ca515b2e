/*
 * Builds and commits one fragment transaction from chained settings. The constructor fixes the
 * container, manager and fragment, the setters record options, and commit() applies them in order.
 * commit() attaches arguments, optionally pops the whole back stack, and performs add, replace
 * (the default) or remove. It then optionally adds a back-stack entry and commits allowing state
 * loss. Nothing happens when the manager is null.
 */
package vn.com.mimenix.clipvn.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

public class FragmentNavigator {
    public enum Operation {
        ADD, REPLACE, REMOVE,
    }

    private FragmentManager fragmentManager;
    /**
     * Created lazily by the first commit() and then kept. A second commit() on the same instance
     * would reuse an already committed transaction, which FragmentTransaction rejects.
     */
    private FragmentTransaction transaction;
    private int containerId;
    private Fragment fragment;

    private Operation operation = Operation.REPLACE;
    private Bundle arguments;

    private boolean clearStack = false;
    private boolean addToStack = false;
    private String backStackName = null;

    private int enterAnim, exitAnim, popEnterAnim, popExitAnim;
    private int transitionStyle = 0;

    public FragmentNavigator(int containerViewId, FragmentManager fm, Fragment f) {
        this.fragment = f;
        this.containerId = containerViewId;
        this.fragmentManager = fm;
    }

    public FragmentNavigator setOperation(Operation o) {
        this.operation = o;
        return this;
    }

    public FragmentNavigator setArguments(Bundle a) {
        this.arguments = a;
        return this;
    }

    public FragmentNavigator clearBackStack() {
        this.clearStack = true;
        return this;
    }

    public FragmentNavigator addToBackStack() {
        this.addToStack = true;
        return this;
    }

    public FragmentNavigator setBackStackName(String name) {
        this.backStackName = name;
        return this;
    }

    public FragmentNavigator setEnterExitAnimations(int enter, int exit) {
        this.enterAnim = enter;
        this.exitAnim = exit;
        return this;
    }

    public FragmentNavigator setPopAnimations(int enter, int exit) {
        this.popEnterAnim = enter;
        this.popExitAnim = exit;
        return this;
    }

    public void commit() {
        if (this.fragmentManager != null) {
            if (this.transaction == null) {
                this.transaction = this.fragmentManager.beginTransaction();
            }

            this.transaction.setTransitionStyle(this.transitionStyle);

            // Pop animations are applied only when an enter or exit animation is also set.
            // Resource ids of 0 count as unset.
            if (this.enterAnim > 0 || this.exitAnim > 0) {
                this.transaction.setCustomAnimations(this.enterAnim, this.exitAnim);

                if (this.popEnterAnim > 0 || this.popExitAnim > 0) {
                    this.transaction.setCustomAnimations(this.enterAnim, this.exitAnim, this.popEnterAnim, this.popExitAnim);
                }
            }
            if (this.arguments != null) {
                this.fragment.setArguments(this.arguments);
            }
            // The pop runs on the manager, not on this transaction, and is queued before this
            // transaction's commit, so old entries are cleared before the new one joins the stack.
            if (this.clearStack) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            switch (this.operation) {
                case ADD:
                    this.transaction.add(this.containerId, this.fragment);
                    break;
                case REMOVE:
                    this.transaction.remove(this.fragment);
                    break;
                case REPLACE:
                default:
                    this.transaction.replace(this.containerId, this.fragment);
                    break;
            }
            if (this.addToStack) {
                // Without a name, the entry is labeled with the fragment's class name.
                this.transaction.addToBackStack(TextUtils.isEmpty(this.backStackName) ? this.fragment.getClass().getName() : this.backStackName);
            }
            // Allows committing after the activity has saved its state, at the cost of this change
            // possibly being lost on restore.
            this.transaction.commitAllowingStateLoss();
        }
    }
}
