// Stand-in for com.linkwil.easycamsdk.IVPRect of the native EasyCam SDK (LiteOS battery cameras):
// a detection rectangle that the app only passes around. The simulated cameras report none.
package com.linkwil.easycamsdk;

public class IVPRect {
}
