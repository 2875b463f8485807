package com.dalrovel.Util;

/**
 * Resource lookup by name through the generated R class of a package.
 */
public class XlUtil
{
	/**
	 * The id of the field name in <packageName>.R$<type>, or 0 when the class or field is missing.
	 */
	public static int GetResourseIdByName(String packageName, String type, String name)
	{
		try
		{
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
