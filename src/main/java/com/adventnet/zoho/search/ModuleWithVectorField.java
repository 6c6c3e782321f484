/*
 * Pairs a module id with its vector field names; the id can be reset later, while the getter
 * returns the stored array itself.
 */
package com.adventnet.zoho.search;

public class ModuleWithVectorField {
    private int moduleId;
    private String vectorFieldNames[];
    
    public ModuleWithVectorField(int moduleId, String[] vectorFieldNames){
        this.moduleId = moduleId;
        this.vectorFieldNames = vectorFieldNames;
    }
    
    public void setModuleId(int moduleId){
        this.moduleId = moduleId;
    }
    
    public int getModuleId(){
        return this.moduleId;
    }
    
    public String[] getVectorFieldNames(){
        return this.vectorFieldNames;
    }


}
