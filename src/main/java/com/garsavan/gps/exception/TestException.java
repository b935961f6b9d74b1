/*
 * Shows a NullPointerException being caught and rethrown as BaseException, which the outer block
 * then catches and prints.
 */
package com.garsavan.gps.exception;

public class TestException {

	public static void main(String[] args) {
		
		try {
			try{
				String a=null;
				a.length();
			}catch(Exception e){
				System.out.println("Exception "+e);
				throw new BaseException("base！");
			}
		} catch (BaseException e) {
			System.out.println("BaseException "+e);
		}
	}

}
