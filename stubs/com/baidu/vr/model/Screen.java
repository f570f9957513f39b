package com.baidu.vr.model;

/**
 * Stand-in for the VR player SDK's screen-device description (the maker's SDK, not in the tree);
 * the stand-in renderer only keeps the one it is given.
 */
public class Screen {
}
