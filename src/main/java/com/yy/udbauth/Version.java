/*
 * NAME is PROJ_VER and SVN_REV joined by an underscore.
 */
package com.yy.udbauth;

public interface Version {
    
    public static final String NAME  = "2.7.6-snapshot.2_c8e4bc56420c7d9025daff1a9c72dbf1277a65f2";
    public static final String SVN_REV = "c8e4bc56420c7d9025daff1a9c72dbf1277a65f2";
    public static final String PROJ_VER = "2.7.6-snapshot.2";
}
