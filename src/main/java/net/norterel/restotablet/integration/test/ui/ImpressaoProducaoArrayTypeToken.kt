package net.norterel.restotablet.integration.test.ui

import net.norterel.restotablet.mvc.model.ImpressaoProducao
import reflect.GsonTypeAdapters

/** Permite desserializar JSON em um array de impressões de produção. */
class ImpressaoProducaoArrayTypeToken : GsonTypeAdapters<Array<ImpressaoProducao>>()
