CREATE OR REPLACE PACKAGE BODY ClassFacade AS
    TYPE TypeTableType IS TABLE OF VARCHAR2(256) INDEX BY BINARY_INTEGER;
    TYPE ExtendsTableType IS TABLE OF NUMBER INDEX BY VARCHAR2(64);
    typeTable TypeTableType;
    extendsTable ExtendsTableType;

    FUNCTION typeName(clsId NUMBER) RETURN VARCHAR2 IS
    BEGIN
        RETURN typeTable(clsId);
    END typeName;

    FUNCTION isSubtypeOf(subCls NUMBER, superCls NUMBER) RETURN NUMBER IS
    BEGIN
        IF extendsTable.EXISTS(subCls || ',' || superCls) THEN
            RETURN 1;
        END IF;
        RETURN 0;
    END isSubtypeOf;

#####2
BEGIN
    NULL;
#####1
#####3
END ClassFacade;
/
