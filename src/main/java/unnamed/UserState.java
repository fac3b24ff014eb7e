/*
 * Four user activity levels that StateChangeTask moves the owner's userState between.
 */
package unnamed;

public enum UserState {
    INACTIVE,
    APPLICATION,
    USER,
    ACTIVE_USER
}
