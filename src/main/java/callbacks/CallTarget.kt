/*
 * Declares CallTarget, a marker interface with no members.
 */
package callbacks

interface CallTarget
