/*
 * Declares an empty final class with no fields or methods.
 */
package com.unity3d.player;

public final /* synthetic */ class UnityPlayerActivity$$ExternalSyntheticBackport0 {
}
