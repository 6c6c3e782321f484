/*
 * Checked exception describing a field whose attributes do not match. It carries the field name,
 * value, module id and old and new field types as strings. The message-only constructor leaves all
 * of them null, and the setters can fill them in afterwards. The fields are package-private, so
 * classes in this package can also read them directly.
 */
package com.adventnet.zoho.search.index;

public class FieldAttributeMismatchException extends Exception{

	public String getOldFieldType() {
		return oldFieldType;
	}

	public void setOldFieldType(String oldFieldType) {
		this.oldFieldType = oldFieldType;
	}

	String oldFieldType=null,newFieldType=null,fieldName=null;

	public String getNewFieldType() {
		return newFieldType;
	}

	public void setNewFieldType(String newFieldType) {
		this.newFieldType = newFieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	String moduleId=null;

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	String fieldValue=null;


	public FieldAttributeMismatchException(String message){
		super(message);
	}

	public FieldAttributeMismatchException(String message,String fieldName,String fieldValue,String newFieldType,String oldFieldType,String moduleId){
		super(message);
		this.fieldName=fieldName;
		this.moduleId=moduleId;
		this.newFieldType=newFieldType;
		this.oldFieldType=oldFieldType;
		this.fieldValue=fieldValue;
	}

}
