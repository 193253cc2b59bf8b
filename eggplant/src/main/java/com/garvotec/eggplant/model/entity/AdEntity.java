package com.garvotec.eggplant.model.entity;

/**
 * An ad placed in a chapter list; the server sends none.
 */
public class AdEntity {
}
