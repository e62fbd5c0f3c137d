// Stand-in for the native video engine (hl.productor.fxlib): preview or output (export) rendering.
package hl.productor.fxlib;

public enum RenderState {
    Preview, Output
}
