/*
 * Declares Attachable, an interface with no members to implement.
 */
package plugins

interface Attachable
