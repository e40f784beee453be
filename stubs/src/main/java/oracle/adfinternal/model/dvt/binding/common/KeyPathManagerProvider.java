// Stand-in for the host framework: a binding that hands out client keys through a key path manager.
package oracle.adfinternal.model.dvt.binding.common;

public interface KeyPathManagerProvider
{
  KeyPathManager getKeyPathManager();
}
