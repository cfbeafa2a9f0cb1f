/**
 * An object of the scene (declared by GameScene, never used).
 */
public class SceneObject {
}
