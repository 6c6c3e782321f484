/*
 * Collects labels of objects detected in an image. The holder creates one ObjectDetectionData up
 * front and addObjectsDetected forwards to it. There the labels are merged into a set, so a label
 * added twice is kept once.
 */
package com.adventnet.zoho.search.parser;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class holds data derived from image objects 
 * Objects detected
 *
 */
public class ImageTextDataHolder {
 
    private ObjectDetectionData objectDetectionData = new ObjectDetectionData();

    public ObjectDetectionData getImageObjectDetectionData() {
        return objectDetectionData;
    }
    
     public static class ObjectDetectionData{
     
        Set<String> objectsDetected =new HashSet<>();
        
        /**
         * Returns the live set, so changes made by callers change the holder.
         */
        public Set<String> getObjectsDetected(){
            return objectsDetected;
        }
        
        /**
         * addAll throws on a null collection, so callers must pass an empty one instead.
         */
        public void addObject(Collection<String> object){
            objectsDetected.addAll(object);
        }
    }
     
    public void addObjectsDetected(Collection<String> objects){
        objectDetectionData.addObject(objects);
    }
}
