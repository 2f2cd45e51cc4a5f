package miuix.haptic;

/**
 * AAR 模块的 R 文件，只包含资源ID
 */
public final class R {
    private R() {

    }

    public static final class attr {
        private attr() {

        }

        public static final int dependencyType = 2130968896;
        public static final int level = 2130969159;
        public static final int maxLevel = 2130969196;
        public static final int minLevel = 2130969204;
        public static final int moduleContent = 2130969239;
        public static final int name = 2130969241;
        public static final int targetLevel = 2130969477;
    }

    public static final class styleable {
        private styleable() {

        }

        public static final int[] Level = {
                2130969196, 2130969204, 2130969477
        };

        public static final int Level_maxLevel = 0;
        public static final int Level_minLevel = 1;
        public static final int Level_targetLevel = 2;

        public static final int[] MiuixManifest = {
                2130969159, 2130969239, 2130969241
        };

        public static final int MiuixManifest_level = 0;
        public static final int MiuixManifest_moduleContent = 1;
        public static final int MiuixManifest_name = 2;

        public static final int[] MiuixManifestModule = {
                2130968896, 2130969196, 2130969204, 2130969241, 2130969477
        };

        public static final int MiuixManifestModule_dependencyType = 0;
        public static final int MiuixManifestModule_maxLevel = 1;
        public static final int MiuixManifestModule_minLevel = 2;
        public static final int MiuixManifestModule_name = 3;
        public static final int MiuixManifestModule_targetLevel = 4;

        public static final int[] MiuixManifestUsesSdk = {
                2130969196, 2130969204, 2130969477
        };

        public static final int MiuixManifestUsesSdk_maxLevel = 0;
        public static final int MiuixManifestUsesSdk_minLevel = 1;
        public static final int MiuixManifestUsesSdk_targetLevel = 2;
    }
}
