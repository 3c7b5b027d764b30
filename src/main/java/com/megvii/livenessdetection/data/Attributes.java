/*
 * Pairs a label with a mutable, initially empty attribute map.
 */
package com.megvii.livenessdetection.data;

import java.util.HashMap;
import java.util.Map;

public class Attributes {
	public String label;
	/**
	 * Raw Map type, so keys and values are untyped Objects.
	 */
	public Map attributes = new HashMap<>();
}
