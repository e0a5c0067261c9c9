/*
 * An empty class with no fields or methods.
 */
package com.galledor.amm.company.u00873.bean;

public class NinepatchByImgSet {
}
