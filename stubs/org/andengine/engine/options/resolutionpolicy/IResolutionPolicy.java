package org.andengine.engine.options.resolutionpolicy;

/**
 * Stand-in for AndEngine's IResolutionPolicy: how the camera is fitted to the surface.
 */
public interface IResolutionPolicy {
}
