package com.bralaren.framework.data;

import java.io.Serializable;

/**
 * Base of the data entities.
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = -3129425874470251906L;
}
