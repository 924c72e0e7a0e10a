/*
 * Login modes, each carrying an integer type and a source label.
 */
package com.fenroro.loyalty.dao.model.login

enum class LoggedInMode(val type: Int, val source: String) {
    LOGGED_OUT(0, "Log out"),
    EMAIL(3, "Email"),
    GUEST(4, "Guest");
}
