/*
 * Holds three strings fixed at construction; only the first of the three can be read back.
 */
package com.pelbezo.sudoku.data;

public class StringTriple {  
	  
    private String first;   
    private String second;  
    private String third;   
      
    public StringTriple(String first, String second, String third) {  
        super();  
        this.first = first;  
        this.second = second;  
        this.third = third;  
    }  
  
    public String getFirst() {   
        return first;  
    }  
}
