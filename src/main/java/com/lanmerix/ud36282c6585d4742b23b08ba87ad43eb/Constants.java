/*
 * Resource-source tags, compared with equalsIgnoreCase against the resource_type setting and
 * passed between activities as the mgl__resource_type extra.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

public class Constants {
    public static final String RESOURCE_TYPE_LOCAL = "LOCAL"; // Local 경로가 전체 지정되어야 한다
    public static final String RESOURCE_TYPE_ZIP = "ZIP"; // Book path 는 상대 경로 (첫 루트가 / 이어야 한다.)
    public static final String RESOURCE_TYPE_MGB = "MGB";
    public static final String RESOURCE_TYPE_GOOGLE_EXPANSION = "GOOGLE_EXPANSION";
}
