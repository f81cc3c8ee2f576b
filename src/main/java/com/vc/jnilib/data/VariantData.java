/*
 * Holds one value of a kind fixed at construction, since type is final. Each accessor returns the
 * stored value only when the type matches and a fallback otherwise, and each set method refuses a
 * value of another kind by returning false, so a variant never changes kind. Byte arrays are
 * cloned when stored, but asArray returns the stored array itself. Type carries an integer code
 * that getType_int exposes.
 */
package com.vc.jnilib.data;

@SuppressWarnings("unused")
public class VariantData
{
    public enum Type
    {
        T_EMPTY (0),
        T_BOOL  (1),
        T_INT   (2),
        T_LONG  (3),
        T_UINT  (4),
        T_ULONG (5),
        T_STRING(6),
        T_BIN   (7);

        /**
         * Integer code for the kind, returned by toInt.
         */
        private int m_value;

        Type(int v)
        {
            m_value = v;
        }

        public int toInt()
        {
            return m_value;
        }
    }

    public final Type type;
    private Object m_value;

    public VariantData()
    {
        type = Type.T_EMPTY;
        m_value = null;
    }

    public VariantData(boolean b)
    {
        type = Type.T_BOOL;
        m_value = new Boolean(b);
    }

    public VariantData(int i)
    {
        type = Type.T_INT;
        m_value = new Integer(i);
    }

    public VariantData(long l)
    {
        type = Type.T_LONG;
        m_value = new Long(l);
    }

    public VariantData(String s)
    {
        type = Type.T_STRING;
        m_value = s;
    }

    /**
     * The int argument is not read; binary content is copied so later changes to the caller's
     * array do not affect this variant.
     */
    public VariantData(byte[] bin, int bin_id_unused)
    {
        type = Type.T_BIN;
        m_value = bin != null ? bin.clone() : null;
    }

    public boolean asBool()
    {
        if(type == Type.T_BOOL)
        	return ((Boolean)m_value).booleanValue();
    	return false;
    }

    /**
     * -1 is both the mismatch fallback and a storable value, so a caller must check type to tell
     * them apart; asLong follows the same rule.
     */
    public int asInt()
    {
      if(type == Type.T_INT)
    	  return ((Integer)m_value).intValue();
      return -1;
    }

    public long asLong()
    {
      if(type == Type.T_LONG)
    	  return ((Long)m_value).longValue();
      return -1;
    }

    public final String asString()
    {
      if(type == Type.T_STRING)
      	  return (String)m_value;
        return null;
    }

    public final byte[] asArray()
    {
      if(type == Type.T_BIN)
    	  return (byte[])m_value;
      return null;
    }

    int getType_int() { return type.toInt(); }

    boolean set(boolean b)
    {
    	if(type != Type.T_BOOL) return false;
    	m_value = new Boolean(b);
    	return true;
    }

    boolean set(int i)
    {
    	if(type != Type.T_INT) return false;
    	m_value = new Integer(i);
    	return true;
    }

    boolean set(long l)
    {
    	if(type != Type.T_LONG) return false;
    	m_value = new Long(l);
    	return true;
    }

    boolean set(String s)
    {
    	if(type != Type.T_STRING) return false;
    	m_value = s;
    	return true;
    }

    /**
     * A null array is accepted and stored as null; otherwise a copy is kept.
     */
    boolean set(byte[] b)
    {
    	if(type != Type.T_BIN) return false;
    	m_value = (b == null) ? null : b.clone();
    	return true;
    }

    /**
     * Renders as the type name and the value, e.g. "T_INT 5", or "T_EMPTY <null>" for an empty
     * variant.
     */
    @Override
    public String toString()
    {
        return type.toString() + " " + (m_value == null ? "<null>" : m_value.toString());
    }
}
