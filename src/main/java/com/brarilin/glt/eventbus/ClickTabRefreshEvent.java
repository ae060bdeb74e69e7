/*
 * Immutable event bus message that carries only a tab name, fixed at construction.
 */
package com.brarilin.glt.eventbus;

public class ClickTabRefreshEvent {
    private final String tabName;

    public ClickTabRefreshEvent(String tabName){
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}
