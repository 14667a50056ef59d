/*
 * The fixed serialVersionUID keeps this class's serialized form stable instead of one computed
 * from its members.
 */
package com.baidu.hi;

import java.io.Serializable;

/**
 * Base of the plain data entities that are parsed from the server's JSON and handed between
 * screens. Equality and toString stay Object's; subclasses that need more override them.
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
