/*
 * Describes one group event: the action decoded from an integer, the group id and type, its name,
 * and the user ids involved.
 */
package com.vc.jnilib.data;

public class GroupActionInfo
{
	public enum Action
	{
		GROUP_UNKNOWN,
		GROUP_CREATED_OR_RENAMED,
		GROUP_DELETED,
		GROUP_ADDED_USER,
		GROUP_DELETED_USER;

		/**
		 * Cached once because values() returns a new array on every call.
		 */
		private static final Action[] cache = values();

		/**
		 * Maps by ordinal, so 2 gives GROUP_DELETED, while -1 or 5 gives GROUP_UNKNOWN.
		 */
		public static Action FromInt( int x )
		{
			return x >= 0 && x < cache.length ? cache[x] : GROUP_UNKNOWN;
		}
	};

	public Action Action_2;
	public int GID = 0;
	public int Gtype = 1;
	public String GroupName;
	public String [] UserIds;


	public GroupActionInfo( int ActionType, int GID, int GType, String GName, String[] Ids )
	{
		this.Action_2 = Action.FromInt( ActionType );
		this.GID = GID;
		this.Gtype = GType;
		this.GroupName = GName;
		this.UserIds = Ids;
	}


	@Override
	public String toString()
	{
		return "Group action " + Action_2 + ", gid " + GID + ", type " + Gtype + ", group name '"
			+ GroupName + "'";
	}
}
