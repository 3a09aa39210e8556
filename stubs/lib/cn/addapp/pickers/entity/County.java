// Stand-in for android-pickers (cn.addapp.pickers), written for this project.
package cn.addapp.pickers.entity;

public class County extends Area {
}
