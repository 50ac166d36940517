package com.fendenor.tmq;

/**
 * Thrown when the time out expires on a blocking get 
 */
public class TQTimeOutException extends Exception {

}
