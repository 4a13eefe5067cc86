package com.bralaren.framework.fragment;

/**
 * Marks a fragment that views can be bound to (IView.setFragment).
 */
public interface IFragment {
}
