/* Stand-in for Baidu Map SDK's coordinate types (com.baidu.mapapi). */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
