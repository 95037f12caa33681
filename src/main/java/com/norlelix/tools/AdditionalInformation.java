/*
 * Holds one mutable name and value pair of strings; the name is stored in the field _param.
 */
package com.norlelix.tools;

public class AdditionalInformation {

    private String _param;
    private String _value;

    /**
     * Leaves both fields null until setName and setValue are called.
     */
    public AdditionalInformation() {
    }

    public AdditionalInformation(String p_name, String p_value) {
        this._param = p_name;
        this._value = p_value;
    }
    
    public void setName(String p_name){
        this._param = p_name;
    }
    
    public void setValue(String p_value){
        this._value = p_value;
    }
    
    public String getName(){
        return this._param;
    }
    
    public String getValue(){
        return this._value;
    }
}
