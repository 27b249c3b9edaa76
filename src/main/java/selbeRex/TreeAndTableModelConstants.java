/*
 * Holds Java source fragments for tree and table model generation: method headers that end in an
 * opening brace, and body pieces meant to be emitted in order. Two small builders vary the child
 * and isLeaf headers between the client and gwt builds.
 */
package selbeRex;

public class TreeAndTableModelConstants
{
  public static final String GetChildOperation =
    "public Object getChild(Object object, int index) {";
    
  public static final String GetChildCountOperation =
    "public int getChildCount(Object object) {";
  public static final String IsLeafOperation =
    "public boolean isLeaf(Object object) {";
    
  public static final String GetIndexOfChildOperation =
    "public int getIndexOfChild(Object object, Object child) {";

  public static final String GetReferencesName = "getReferences";
  
  public static final String GetReferencesService = "public java.util.List<ViewObjectInTree> getReferences() throws ModelException {";

  public static final String GetChildServiceName = "getChild";

  public static final String GetChildCountServiceName = "getChildCount";

  /**
   * Example: true yields "public ViewObjectInTree getChild(int originalIndex) throws
   * ModelException{", and false returns AssociationInTreeWrapper instead.
   */
  public static String getChildService(boolean clientTrueGwtFalse)
  {
    return "public " +
    (clientTrueGwtFalse ? "ViewObjectInTree" : "AssociationInTreeWrapper") +
      " " + GetChildServiceName + "(int originalIndex)" + " throws ModelException" + "{";
  }


  public static String ChildCountService = "public int getChildCount() throws ModelException {";
  public static final String ChildCountGwtService =
    "public void getChildCount(final AsyncAdder invoker) {";
  public static final String IsLeafServiceName = "isLeaf";

  public static String getIsLeafService(boolean clientTrueGwtFalse)
  {
    // Only the client variant (true) declares throws ModelException; the gwt header has no throws
    // clause.
    return "public boolean isLeaf()" + (clientTrueGwtFalse ? " throws ModelException" : "") + " {";
  }
    

  public static final String GetIndexOfChildService =
    "public int getIndexOfChild(Object child) throws ModelException {";

  public static final String GetRowCountOperation =
    "public int getRowCount(){";
  public static final String GetValueAtOperation =
    "public Object getValueAt(int rowIndex, int columnIndex){";
  public static final String GetIsRowEditableOperation = 
    "public boolean isRowEditable(int index){";
  public static final String GetSetValueAtOperation =
    "public void setValueAt(String newValue, int rowIndex) throws Exception {";
  /**
   * The numbered body pieces form a try/catch around a ViewRoot call: Body1 opens try, a Body2
   * constant calls the tree method, Body3 catches ModelException, and the rest return and close.
   */
  public static final String TreeModelOperationBody1 =
    "try {";
  public static final String TreeModelGetChildOperationBody2 =
    "return ((ViewRoot)object).getChild(index);";
  public static final String TreeModelGetChildCountOperationBody2 =
    "return ((ViewRoot)object).getChildCount();";
  public static final String TreeModelIsLeafOperationBody2 =
    "return ((ViewRoot)object).isLeaf();";
  public static final String TreeModelGetIndexOfChildOperationBody2 =
    "return ((ViewRoot)object).getIndexOfChild(child);";
  public static final String TreeModelOperationBody3 =
    "} catch (ModelException e){";
  public static final String TreeModelOperationBody5()
  {
    // The result refers to "e", so it must be emitted inside the catch block opened by
    // TreeModelOperationBody3, which names the exception e.
    return "return " + "e" + ".getMessage();";
  }
  public static final String TreeModelOperationBody6 =  "}";
  public static final String TreeModelOperationBody7 =  "}";

  /**
   * The private constructor prevents instantiation; callers use the static members only.
   */
  private TreeAndTableModelConstants() {}
}
