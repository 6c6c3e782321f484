/*
 * Base for module-scoped filters: it holds the module id and leaves the type of the filter value
 * to subclasses.
 */
package com.adventnet.zoho.search;

public abstract class FilterQuery {
    private int moduleId;
    protected FilterQuery(int moduleId){
        this.moduleId = moduleId;
    }

    public int getModuleId(){
        return moduleId;
    }

    public abstract Object getFilterValue();
}
