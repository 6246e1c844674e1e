/*
 * Carries no data; an instance is a value without any fields.
 */
package com.baidu.inote.model;

public class EmptyModel {
}
