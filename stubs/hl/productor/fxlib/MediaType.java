// Stand-in for the native video engine (hl.productor.fxlib): the kind of a clip's media source.
package hl.productor.fxlib;

public enum MediaType {
    Video, Image, Camera
}
