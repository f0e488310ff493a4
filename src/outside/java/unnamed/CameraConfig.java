/*
 * Declares a camera configuration over ReadableConfig whose constants are typed Option keys, each
 * pairing a string id with a value class and a null third argument. The default method reads the
 * session processor option with a null default. It throws ClassCastException whenever a processor
 * is present, so a call returns normally only when none is set.
 */
package unnamed;

/**
* Configuration for a camera.
*/
public interface CameraConfig extends ReadableConfig {

    /**
     * 用例配置工厂的选项。
     */
    Option useCaseConfigFactory = new Option(
            "camerax.core.camera.useCaseConfigFactory", RequestResolver.class, null);

    /**
     * 用例组合所需规则的选项。
     */
    Option useCaseCombinationRequiredRule =
            new Option("camerax.core.camera.useCaseCombinationRequiredRule", Integer.class, null);

    /**
     * 会话处理器的选项。
     */
    Option sessionProcessor =
            new Option("camerax.core.camera.SessionProcessor", SessionProcessor.class, null);

    /**
     * 配置是否支持照片事后查看功能的选项。
     */
    Option isPostviewSupported = new Option(
            "camerax.core.camera.isPostviewSupported", Boolean.class, null);

    /**
     * 配置是否支持拍摄处理进度功能的选项。
     */
    Option isCaptureProcessProgressSupported = new Option(
            "camerax.core.camera.isCaptureProcessProgressSupported", Boolean.class, null);

    /**
     * 设置了会话处理器时抛出 ClassCastException。
     */
    default void checkSessionProcessor() {
        // A null result, whether the option is absent or holds null, lets the check pass.
        if (retrieveOption(sessionProcessor, null) != null) {
            throw new ClassCastException();
        }
    }

}
