/*
 * Holds two strings fixed at construction; only the first can be read back.
 */
package com.pelbezo.sudoku.data;

public class StringPair {  
	  
    private String first;   
    private String second;  
      
    public StringPair(String first, String second) {  
        super();  
        this.first = first;  
        this.second = second;  
    }  
  
    public String getFirst() {   
        return first;  
    }  
}
