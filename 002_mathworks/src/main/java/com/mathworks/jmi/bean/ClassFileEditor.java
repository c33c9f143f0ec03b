/*
 * Builds or edits a Java class file in memory through a class_file structure, starting either
 * empty or parsed from a file, and serializes it with writeBuffer or writeFile. Constant pool
 * entries are appended by growing the array one slot at a time through newConstantInfo. Each add
 * method returns the pool index that later entries, fields and methods refer to. addUTF8 and
 * addClassRef reuse an existing matching entry; the other add methods always append. The change
 * methods rewrite UTF8 entries in place and need this_class, interfaces and a SourceFile
 * attributes[0] to be present already. The query methods read names back from the pool, turning
 * '/' into '.'.
 */
package com.mathworks.jmi.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ClassFileEditor implements Cloneable, ClassFileConstants {
  // Keeps track of constant pool indices.
  private int constantAttribute = -1; 
  /**
   * -1 means the attribute name is not in the pool yet; each is added on the first addField or
   * addMethod that needs it, and later calls reuse the index.
   */
  private int codeAttribute = -1;
  private int exceptionsAttribute = -1;
  
  
  /**
   * The class file image that every method reads and edits; clone copies it so copies can be
   * edited separately.
   */
  private class_file cf;

  /**
   * Pool index 0 is never used in the class file format, so the pool starts with one null slot and
   * real entries begin at 1; this_class and super_class stay -1 until setClassDeclaration.
   */
  public ClassFileEditor() {
    cf = new class_file();
    cf.magic = 0xcafebabe;
    cf.major_version = 45;
    cf.minor_version = 3;
    cf.constant_pool_count = 1;
    cf.constant_pool = new cp_info[1];
    cf.access_flags = 0;
    cf.this_class = -1;
    cf.super_class = -1;
    cf.interfaces_count = 0;
    cf.interfaces = null;
    cf.fields_count = 0;
    cf.fields = null;
    cf.methods_count = 0;
    cf.methods = null;
    cf.attributes_count = 0;
    cf.attributes = null;
  }
  
  public ClassFileEditor(String filename) throws IOException {
    // A missing, short or corrupt file throws to the caller instead of leaving cf unread.
    RandomAccessFile in = null;
    try {
      in = new RandomAccessFile(filename,"r");
      cf = new class_file();
      // readValues fills the whole structure from the file; the stream is closed even when parsing
      // throws.
      cf.readValues(in);
    } finally {
      if (in != null) {
        try { in.close(); } catch (Exception e) { e.printStackTrace(); }
      }
    }
  }

  public Object clone() throws CloneNotSupportedException {
    ClassFileEditor newEditor = (ClassFileEditor)super.clone();
    // Copies cf as well, so edits made through the clone do not act on this editor's class_file.
    newEditor.cf = (class_file)cf.clone();
    return newEditor;
  }

  public void displayFile() {
    cf.displayFile();
  }

  public byte[] writeBuffer() {
    // Starts at 1000 bytes and grows as needed; a serialization error is printed and the bytes
    // written so far are returned.
    ByteArrayOutputStream buf = new ByteArrayOutputStream(1000);
    try {
      DataOutputStream out = new DataOutputStream(buf);
      cf.writeValues(out);
    } catch (Exception e) {
      System.out.println(e);
      e.printStackTrace(); 
    }
    return buf.toByteArray();
  }

  public void writeFile(String fileName) throws IOException {
    // A file that can't be opened or written throws to the caller.
    FileOutputStream buf = null;
    try {
      // FileOutputStream replaces any existing file of that name.
      buf = new FileOutputStream(fileName);
      DataOutputStream out = new DataOutputStream(buf);
      cf.writeValues(out);
    } finally {
      if (buf != null) {
        try { buf.close(); } catch (Exception e) { e.printStackTrace(); }
      }
    }
  }
  
  public void setClassDeclaration(String this_name, 
                                  String super_name,
                                  String[] interface_names, 
                                  int flags) {
    // Replaces any class-level attributes with the single SourceFile attribute; interface_names
    // must be non-null, since its length is read, but may be empty.
    cf.access_flags = flags;
    cf.this_class = addClassRef(this_name);
    if (super_name == null) {
      super_name = new String("java/lang/Object");
    }
    cf.super_class = addClassRef(super_name);
    cf.interfaces_count = interface_names.length;
    cf.interfaces = new int[cf.interfaces_count];
    for (int i=0;i < cf.interfaces_count; i++) {
      cf.interfaces[i] = addClassRef(interface_names[i]);
    }
    cf.attributes_count = 1;
    cf.attributes = new attribute_info[1];
    // Names use '/' separators, so "pkg/Foo" gives source file "Foo.java"; a name with no '/' is
    // used whole.
    String sourceFile = new StringBuffer().append(
                              this_name.substring(this_name.lastIndexOf("/")+1)).
                        append(".java").toString();
    cf.attributes[0] = new sourcefile_attribute_info(addUTF8("SourceFile"),
                                                     addUTF8(sourceFile));
  }
  
  public void addField(String name, String type, int flags, int value) {
    // The array grows by one per call, copying the old entries; a value of -1 means the field gets
    // no ConstantValue attribute.
    int count = cf.fields_count;
    cf.fields_count++;
    field_info[] tmp = cf.fields;
    cf.fields = new field_info[cf.fields_count];
    if (count > 0) {
      System.arraycopy(tmp, 0, cf.fields, 0, count); 
    }
    cf.fields[count] = new field_info(addUTF8(name),addUTF8(type),flags,value);
    if (value != -1) {
      if (constantAttribute == -1) {
        constantAttribute = addUTF8("ConstantValue");
      }
      // When a value is given, the new field's attributes[0] is pointed at the shared
      // "ConstantValue" name entry.
      cf.fields[count].attributes[0].attribute_name_index = constantAttribute;
    }
  }
  
  public void addMethod(String name, String type, int flags,
                        byte[] bytecode, String[] exceptions,
                        int max_stack, int max_locals) {
    
    int count = cf.methods_count;
    cf.methods_count++;
    method_info[] tmp = cf.methods;
    cf.methods = new method_info[cf.methods_count];
    if (count > 0) {
      System.arraycopy(tmp, 0, cf.methods, 0, count); 
    }
    // Each thrown class name becomes a class entry, reused if already present.
    int[] exception_index = null;
    if (exceptions !=null && exceptions.length > 0) { 
      exception_index = new int[exceptions.length]; 
      for (int i=0;i<exceptions.length;i++) {
        exception_index[i] = addClassRef(exceptions[i]);
      }
    }
    cf.methods[count] = new method_info(addUTF8(name),addUTF8(type),flags,
                                        bytecode,exception_index,
                                        max_stack,max_locals);
    if (codeAttribute == -1) {
      codeAttribute = addUTF8("Code");
    }
    // Every method's attributes[0] names the shared "Code" entry; attributes[1] is named
    // "Exceptions" only when exceptions were given.
    cf.methods[count].attributes[0].attribute_name_index = codeAttribute;
    if (exceptions != null && exceptions.length > 0) {
      if (exceptionsAttribute == -1) {
        exceptionsAttribute = addUTF8("Exceptions");
      }
      cf.methods[count].attributes[1].attribute_name_index = exceptionsAttribute;
    }
  }

  public void addMethod(String name, String type, int flags,
                        byte[] bytecode, String[] exceptions) {
    // Uses a default operand stack of 5 and 10 local slots.
    addMethod(name, type, flags, bytecode, exceptions, 5, 10);
  }
  
  /**
   * Returns the index of a new null slot that the caller must fill; for example, with count 4 the
   * pool grows to length 5 and 4 is returned.
   */
  private int newConstantInfo() {
    int count = cf.constant_pool_count;
    cf.constant_pool_count++;
    cp_info[] tmp = cf.constant_pool;
    cf.constant_pool = new cp_info[cf.constant_pool_count];
    System.arraycopy(tmp,0,cf.constant_pool,0,count);
    return count;
  }
  

  public int addFieldRef(int class_index,
                         String name, String type) {
    // class_index must already be a class entry, such as one returned by addClassRef; each call
    // appends a new entry even for a repeated reference.
    int count = newConstantInfo();
    constant_fieldref_info info = new constant_fieldref_info(class_index,
                                                addNameAndType(name,type));
    cf.constant_pool[count] = info;
    return count;
  }
  
  public int addMethodRef(int class_index,
                          String name, String type) {
    int count = newConstantInfo();
    constant_methodref_info info =  new constant_methodref_info(class_index, 
                                                  addNameAndType(name,type));
    cf.constant_pool[count] = info;
    return count;
  }

  public int addInterfaceMethodRef(int class_index,
                          String name, String type) {
    int count = newConstantInfo();
    constant_interfaceref_info info = 
      new constant_interfaceref_info(class_index,addNameAndType(name,type));
    cf.constant_pool[count] = info;
    return count;
  }

  public int addNameAndType(String name, String type) {
    // A new entry is appended every call, though the two UTF8 entries it points at are shared
    // through addUTF8.
    int count = newConstantInfo();
    constant_nameandtype_info info=new constant_nameandtype_info(addUTF8(name),
                                                                 addUTF8(type));
    cf.constant_pool[count] = info;
    return count;
  }
  
  public int addClassRef(String class_name) {
    int count=0;
    // The UTF8 name is added first so the class entry can point at it; the scan keeps the last
    // match, and a new entry is appended only when none exists.
    int name_index = addUTF8(class_name);
    for (int i=1;i<cf.constant_pool.length;i++) {
      if (cf.constant_pool[i] != null &&
          cf.constant_pool[i].tag == 7 && // class entry
          ((constant_class_info)cf.constant_pool[i]).name_index == name_index) 
      {
        count = i;
      }
    }
    if (count == 0) {
      count = newConstantInfo();
      constant_class_info info = new constant_class_info(name_index);
      cf.constant_pool[count] = info;
    }
    return count;
  }
  
  public int addConstant(int value) {
    int count = newConstantInfo();
    constant_integer_info info = new constant_integer_info(value);
    cf.constant_pool[count] = info;
    return count;
  }

  public int addConstant(long value) {
    int count = newConstantInfo();
    constant_long_info info = new constant_long_info(value);
    cf.constant_pool[count] = info;
    // Long and double constants take two pool slots in the class file format, so a second slot is
    // reserved and left null; with count 4 the long sits at 4 and the next entry goes to 6.
    newConstantInfo();
    return count;
  }

  public int addConstant(float value) {
    int count = newConstantInfo();
    constant_float_info info = new constant_float_info(value);
    cf.constant_pool[count] = info;
    return count;
  }

  public int addConstant(double value) {
    int count = newConstantInfo();
    constant_double_info info = new constant_double_info(value);
    cf.constant_pool[count] = info;
    // Reserves the second slot that a double takes, as for long.
    newConstantInfo();
    return count;
  }
  
  public int addConstant(String value) {
    int count = newConstantInfo();
    // The String entry points at a UTF8 entry holding the text, which is shared with any equal
    // name.
    constant_string_info s_info = new constant_string_info(addUTF8(value));
    cf.constant_pool[count] = s_info;
    return count;
  }
  
  public int addUTF8(String value) {
    int count=0;
    // Calling addUTF8("Code") twice returns the same index, since the scan finds the earlier entry
    // before anything is appended.
    for (int i=1;i<cf.constant_pool.length;i++) {
      if (cf.constant_pool[i] != null &&
          cf.constant_pool[i].tag == 1 && // UTF8 entry
          value.equals(((constant_utf8_info)cf.constant_pool[i]).name))
      {
        count = i;
      }
    }
    if (count == 0) {
      count = newConstantInfo();
      constant_utf8_info info = new constant_utf8_info(value);
      cf.constant_pool[count] = info;
    }
    return count;
  }
  
  
  // Modify names in the constant pool.
  public void changeClassName(String new_name) {
    ((constant_utf8_info)cf.constant_pool[((constant_class_info)
                              cf.constant_pool[cf.this_class]).name_index]).name =
                                                                new String(new_name);
    ((constant_utf8_info)cf.constant_pool[((sourcefile_attribute_info)
                               cf.attributes[0]).source_file_index]).name=
                                      new StringBuffer().append(
                                        new_name.substring(new_name.lastIndexOf("/")+1)).
                                       append(".java").toString();
  }

  /**
   * Only interfaces[0] is renamed, and its UTF8 entry is changed in place, so any other entry
   * sharing that text through addUTF8 changes too.
   */
  public void changeInterfaceName(String new_name) {
    ((constant_utf8_info)cf.constant_pool[((constant_class_info)
                              cf.constant_pool[cf.interfaces[0]]).name_index]).name =
                                                                new String(new_name);
  }

  /**
   * Shifts method numbers, so method_num 0 edits cf.methods[2] and method_num 1 edits
   * cf.methods[3].
   */
  private static int interfaceMethodOffset = 2;

  public void changeMethodName(int method_num, String new_name, int descriptor) {
    int index = method_num + interfaceMethodOffset;
    // descriptor must be a UTF8 pool index, such as one from addMethodDescriptor; the name's UTF8
    // entry is then overwritten in place, shared entries included.
    cf.methods[index].descriptor_index = descriptor;
    ((constant_utf8_info)cf.constant_pool[cf.methods[index].name_index]).name =
        new String(new_name);
  }

  /**
   * Unlike addUTF8, this always appends a fresh entry even for text already in the pool, so later
   * rewrites of it touch no other entry.
   */
  public int addMethodDescriptor(String name) {
    int index = cf.constant_pool_count;
    cf.constant_pool_count++;
    cp_info[] tmp = cf.constant_pool;
    cf.constant_pool = new cp_info[cf.constant_pool_count];
    System.arraycopy(tmp, 0, cf.constant_pool, 0, index);
    constant_utf8_info s_info = new constant_utf8_info();
    cf.constant_pool[index] = s_info;
    s_info.tag = 1; // UTF8 entry
    s_info.name = new String(name);
    return index;
  }

  public String getMethodDescriptor(int index) {
    // The index must point at a UTF8 entry, otherwise the cast throws; the other getters use it
    // for every name lookup.
    return ((constant_utf8_info)cf.constant_pool[index]).name;
  }

  // Returns all the classes referenced locally.
  public String[] getClassesReferenced() {
    Vector names = new Vector();
    // Lists class entries in pool order, this class, superclass and interfaces included;
    // "java/lang/Object" is returned as "java.lang.Object".
    for (int i=1;i<cf.constant_pool.length;i++) {
      if (cf.constant_pool[i] != null &&
          cf.constant_pool[i].tag == 7) // class entry
      {
        names.addElement(getMethodDescriptor(((constant_class_info)
            cf.constant_pool[i]).name_index).replace('/','.'));
      }
    }
    String[] rv = new String[names.size()];
    for (int i = 0; i < names.size(); i++) {
      rv[i] = (String)names.elementAt(i);
    }
    return rv;
  }
  
  // Returns all the un-expanded methods referenced locally.
  public String[] getMethodsReferenced() {
    Vector methods = new Vector();
    // Only tag 10 entries are listed; each is rendered as class.name plus descriptor.
    for (int i=1;i<cf.constant_pool.length;i++) {
      if (cf.constant_pool[i] != null &&
          cf.constant_pool[i].tag == 10) // method reference entry
      {
        constant_methodref_info info =
            (constant_methodref_info)cf.constant_pool[i];
        String className = getMethodDescriptor(((constant_class_info)
            cf.constant_pool[info.class_index]).name_index).replace('/','.');
                                  
        
        constant_nameandtype_info nt =
            (constant_nameandtype_info)cf.constant_pool[info.name_and_type_index];
        String methodName = getMethodDescriptor(nt.name_index);
        // Constructors are reported under the simple class name, so a java/util/Vector "<init>"
        // with "()V" becomes "java.util.Vector.Vector()V".
        if (methodName.equals("<init>")) {
          methodName = className;
          int lastIndex = methodName.lastIndexOf('.');
          if (lastIndex != -1) {
            methodName = methodName.substring(lastIndex+1);
          }
        }
        methods.addElement(new StringBuffer().append(className).
                              append(".").
                              append(methodName).
                              append(getMethodDescriptor(nt.descriptor_index)).
                              toString());
      }
    }
    String[] rv = new String[methods.size()];
    for (int i = 0; i < methods.size(); i++) {
      rv[i] = (String)methods.elementAt(i);
    }
    return rv;
  }
  
  public String getClassName() {
    // Needs this_class set, by setClassDeclaration or a parsed file; a new editor's -1 fails here.
    return getMethodDescriptor(((constant_class_info)
        cf.constant_pool[cf.this_class]).name_index).replace('/','.');
  }

  public String[] getPublicMethods() {
    Vector methods = new Vector();
    int len = cf.methods_count;
    for (int i=0;i < len; i++) {
      // Bit 1 of access_flags marks a public method; each result is name plus descriptor, for
      // example "Foo(I)V" for a public constructor of Foo.
      if ((cf.methods[i].access_flags & 1) != 0) { // public
        String methodName = getMethodDescriptor(cf.methods[i].name_index);
        if (methodName.equals("<init>")) {
          methodName = getClassName();
          int lastIndex = methodName.lastIndexOf('.');
          if (lastIndex != -1) {
            methodName = methodName.substring(lastIndex+1);
          }
        }
        String signature = 
          getMethodDescriptor(cf.methods[i].descriptor_index);
        methods.addElement(new StringBuffer().append(methodName).
                           append(signature).toString());
      }
    }
    String[] rv = new String[methods.size()];
    for (int i = 0; i < methods.size(); i++) {
      rv[i] = (String)methods.elementAt(i);
    }
    return rv;
  }
  
  private static void test1() throws IOException {
    // Parses a template class file at a fixed path and prints its structure; main runs only this.
    new ClassFileEditor("d:\\JavaExperiments\\BeanGObject\\listenerclass.tmplt").displayFile();
  }
  
  public static void main(String[] args) throws IOException {
    test1();
  }
}
