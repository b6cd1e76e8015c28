/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.solteza.translate.bean;

public class BaseBean {
}
