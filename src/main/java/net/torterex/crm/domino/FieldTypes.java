/*
 * Holds item-type codes as shared boxed Integer constants, the type that the type columns of a
 * FieldMapper.init table are cast to. Compare them with equals, since each constant is its own
 * Integer object.
 */
package net.torterex.crm.domino;

public class FieldTypes {
		public static final Integer ATTACHMENT 	 =  new Integer(1084);
		public static final Integer AUTHORS 		 =  new Integer(1076);
		public static final Integer DATETIMES 	 =  new Integer(1024);
		public static final Integer EMBEDDEDOBJECT		 =  new Integer(1090);
		public static final Integer ERRORITEM 	 =  new Integer(256);
		public static final Integer NAMES 		 =  new Integer(1074);
		public static final Integer NUMBERS 		 =  new Integer(768);
		public static final Integer READERS 		 =  new Integer(1075);
		public static final Integer RICHTEXT 		 =  new Integer(1);
		public static final Integer TEXT 				 =  new Integer(1280);
		public static final Integer TEXTLIST 		 =  new Integer(1281);

			
}
