package com.alviren.data.bean;

/**
 * One entry of the home guide grid. JumpType 1 inner web, 2 external URL, 3 free account,
 * anything else phone search.
 */
public class GuideTheTutorial {
    public String GuideTheTutorialTitle;
    public String GuideTheTutorialIconUrl;
    public String GuideTheTutorialUrl;
    public int GuideTheTutorialJumpType;
}
