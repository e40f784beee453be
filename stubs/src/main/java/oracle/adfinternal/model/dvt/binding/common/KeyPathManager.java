// Stand-in for the host framework: one stable client-key token per key path.
package oracle.adfinternal.model.dvt.binding.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A path given as a List or as an array gets the same token for the same keys. Tokens are never reused. */
public class KeyPathManager
{
  public String getToken(Object[] keyPath)
  {
    return getToken(Arrays.asList(keyPath));
  }

  public synchronized String getToken(List keyPath)
  {
    String token = m_tokens.get(keyPath);
    if (token == null)
    {
      token = String.valueOf(m_next++);
      put(token, keyPath);
    }
    return token;
  }

  public synchronized String removeToken(Object[] keyPath)
  {
    String token = m_tokens.remove(Arrays.asList(keyPath));
    if (token != null)
      m_paths.remove(token);
    return token;
  }

  /** Moves the token of a key path to the path that replaces it, so that its client key stays valid. */
  public synchronized void changeKeyPath(Object[] oldKeyPath, Object[] newKeyPath)
  {
    String token = removeToken(oldKeyPath);
    if (token != null)
      put(token, Arrays.asList(newKeyPath));
  }

  public synchronized List getKeyPath(String token)
  {
    return m_paths.get(token);
  }

  public synchronized void clear()
  {
    m_tokens.clear();
    m_paths.clear();
  }

  @Override
  public synchronized Object clone()
  {
    KeyPathManager copy = new KeyPathManager();
    copy.m_tokens.putAll(m_tokens);
    copy.m_paths.putAll(m_paths);
    copy.m_next = m_next;
    return copy;
  }

  private void put(String token, List keyPath)
  {
    List<Object> path = new ArrayList<Object>(keyPath);
    m_tokens.put(path, token);
    m_paths.put(token, path);
  }

  private final Map<List<Object>, String> m_tokens = new HashMap<List<Object>, String>();
  private final Map<String, List<Object>> m_paths = new HashMap<String, List<Object>>();
  private int m_next;
}
