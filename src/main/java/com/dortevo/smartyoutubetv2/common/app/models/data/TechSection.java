/*
 * Integer category codes that PersonalFeed.classify returns and rowFor filters on; rowFor reads 0
 * as "all", so no code here may be 0.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

public final class TechSection {
    public static final int TYPE_TECHNOLOGY = 23;
    public static final int TYPE_SUSTAINABILITY = 24;
    public static final int TYPE_FOOD = 25;
    public static final int TYPE_SUBS = 26;
    public static final int TYPE_OTHER = 27;

    private TechSection() {
    }
}
