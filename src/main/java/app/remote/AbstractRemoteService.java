/*
 * Empty abstract base over RemoteService.Stub that adds no members of its own.
 */
package app.remote;

public abstract class AbstractRemoteService extends RemoteService.Stub {

}
