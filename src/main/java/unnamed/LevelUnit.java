/*
 * A widget holding an integer level, whose name and tip come from MapController's arrow paths.
 */
package unnamed;

public class LevelUnit extends Widget
{
    private int level;
    public LevelUnit(){
        name = MapController.arrowSpritePath;
        tip = MapController.arrowImagePath;
    }
    public void setLevel(int level){
        this.level = level;
    }
    public int getLevel(){
        return level;
    }
}
