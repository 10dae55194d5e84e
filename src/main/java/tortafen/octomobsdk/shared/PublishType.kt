/*
 * Lists the stores a build can publish through; PrefGame stores the chosen name and reads GOOGLE
 * when none is kept.
 */
package tortafen.octomobsdk.shared

enum class PublishType {
    GOOGLE,
    HUAWEI,
    STANDALONE
}
