/*
 * Device generations, declared in order from GENERATION_ONE to GENERATION_THREE.
 */
package com.zaltanex.xrtclibrary.model.type;

public enum DeviceType {
    GENERATION_ONE,
    GENERATION_TWO,
    GENERATION_TWO_REFORM,
    GENERATION_THREE
}
